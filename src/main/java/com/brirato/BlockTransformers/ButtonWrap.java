package com.brirato.BlockTransformers;

/**
 * One row of the button-layout list: the button's name, icon and whether it is shown.
 */
public class ButtonWrap {
	public String buttonName;
	public int buttonResId;
	public boolean buttonChecked;

	public ButtonWrap(String buttonName, int buttonResId, boolean buttonChecked) {
		this.buttonName = buttonName;
		this.buttonResId = buttonResId;
		this.buttonChecked = buttonChecked;
	}
}
