/*
 * Callback that receives a maximum value and a current value.
 */
package com.zalvobex.jolimark_inkjct.view.seek;

public interface ValueChangeListener {
		public void onValueChange(int maxVal,int currentVal);
	}
