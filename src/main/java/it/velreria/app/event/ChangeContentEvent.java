/*
 * Carries a replacement Fragment for the main content, with its title and back flag, as a
 * foreground event of the given type.
 */
package it.velreria.app.event;

import android.support.v4.app.Fragment;

/***************************************
 * Bus class to change main content 
 *
 */
public class ChangeContentEvent extends OnForegroundEvent{
	
	public boolean back;
	public String title;
	public Fragment newFragment;
	
	public ChangeContentEvent(Fragment newFragment,boolean back, String title, long creation_time, int evetType) {
		super(evetType, creation_time);
		this.newFragment = newFragment;
		this.back=back;
		this.title=title;
	}
	
}
