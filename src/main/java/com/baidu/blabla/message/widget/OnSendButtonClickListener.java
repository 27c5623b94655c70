/*
 * Callback ChatInputLayout runs when send is pressed within the length limit.
 */
package com.baidu.blabla.message.widget;

public interface OnSendButtonClickListener {

    void onClick();

}
