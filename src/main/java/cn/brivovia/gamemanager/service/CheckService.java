/*
 * Empty subclass that inherits all behaviour of the system CheckService.
 */
package cn.brivovia.gamemanager.service;

public class CheckService extends cn.brivovia.gamemanager.system.service.CheckService{
	
}
