/*
 * Callback that receives a link string when a link is clicked.
 */
package com.norsavia.design.runtime.ui;

public interface ILinkListener {

	public void linkClicked(String link);
}
