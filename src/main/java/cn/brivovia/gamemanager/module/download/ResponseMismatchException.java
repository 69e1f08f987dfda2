package cn.brivovia.gamemanager.module.download;

/**
 * 请求ranges，但是却从头下载的情况
 */
public class ResponseMismatchException extends RuntimeException {
}
