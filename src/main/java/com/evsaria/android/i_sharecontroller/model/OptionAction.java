/*
 * Groups the extra panel option types with their handler contract: an ActionHandler receives the
 * selected OptionActionType together with an ActionCallback, which it answers with confirm or
 * cancel.
 */
package com.evsaria.android.i_sharecontroller.model;

public class OptionAction {

    public interface ActionCallback {
        void onConfirm();
        void onCancel();
    }

    public interface ActionHandler {
        void onActionSelected(ActionCallback actionCallback, OptionActionType optionActionType);
    }

    public enum OptionActionType {
        ACTION_REPORT,
        ACTION_COLLECTED,
        ACTION_UNCOLLECT,
        ACTION_SAVE,
        ACTION_COPY_URL;
    }
}
