/*
 * Names the two directions, up and down, that an arrow can point.
 */
package cn.brivovia.gamemanager.biz.account.login;

enum ArrowDirection {
    UP, DOWN
}
