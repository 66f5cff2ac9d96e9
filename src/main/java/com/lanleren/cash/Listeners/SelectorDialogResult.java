/*
 * Callback that hands a dialog's chosen value back as a plain Object.
 */
package com.lanleren.cash.Listeners;

public interface SelectorDialogResult {
    void result(Object object);
}
