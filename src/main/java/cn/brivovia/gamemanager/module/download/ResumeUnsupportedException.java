package cn.brivovia.gamemanager.module.download;

/**
 * Indicate that Range option is not supported by the server
 */public class ResumeUnsupportedException extends RuntimeException {
}
