package com.welvelix.common.ui.thinklist;

import android.content.Context;

/**
 * Row with a switch. A click on the row asks the listener first; when it agrees the switch flips
 * and the listener hears the new state.
 */
public class ToggleItem extends ThinkListItem {

    public interface ToggleButtonClickListener {
        /**
         * isOn is the state before the click; returning false keeps it.
         */
        boolean onToggleButtonClicked(int id, boolean isOn);

        void onToggleButtonSwitched(int id, boolean isOn);
    }

    private final ThinkToggleButton toggleButton;
    private ToggleButtonClickListener toggleListener;

    public ToggleItem(Context context, int id, String title, boolean isOn) {
        super(context, id, title);
        toggleButton = new ThinkToggleButton(context);
        if (isOn) {
            toggleButton.turnOn(false);
        }
        toggleButton.setClickable(false);
        endView.addView(toggleButton);
    }

    public void setToggleButtonClickListener(ToggleButtonClickListener listener) {
        toggleListener = listener;
    }

    private void setToggleButtonStatus(boolean isOn) {
        if (isOn) {
            toggleButton.turnOn(false);
        } else {
            toggleButton.turnOff(false);
        }
    }

    @Override
    protected void onItemClicked() {
        boolean isOn = toggleButton.isOn();
        if (toggleListener != null && !toggleListener.onToggleButtonClicked(getItemId(), isOn)) {
            return;
        }
        setToggleButtonStatus(!isOn);
        if (toggleListener != null) {
            toggleListener.onToggleButtonSwitched(getItemId(), !isOn);
        }
        super.onItemClicked();
    }
}
