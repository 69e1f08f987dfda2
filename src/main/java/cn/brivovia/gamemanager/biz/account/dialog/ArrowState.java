/*
 * Two directions for the history arrow icon, applied by TicketLoginDialog.setArrowState.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

enum ArrowState {

    UP, DOWN
}
