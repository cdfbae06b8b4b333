/*
 * Selects the background and title colours ToastHelper.showToast applies.
 */
package syrivio.izmir;

public enum ToastStyle {
	Default,
	OK,
	Fail,
	Warning
}
