/*
 * Two icon sizes; VerticalIconView always reports large.
 */
package com.taldavia.ext.widget;

public enum IconStatus {
	small,
	large
}
