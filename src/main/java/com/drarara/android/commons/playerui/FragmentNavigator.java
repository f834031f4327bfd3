package com.drarara.android.commons.playerui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.drarara.android.commons.Animations;

/**
 * A FragmentNavigator simplifies fragment management in an activity. Calling
 * {@link #addFragment(int, Fragment, String)} clears the back stack and opens the fragment,
 * while {@link #addFragmentReversed(int, Fragment, String)} pushes fragments onto the stack.
 * Calling {@link #popFragment()} will close the top-most fragment, thus allowing to navigate
 * back quite easily.
 */
public class FragmentNavigator {
	
	private FragmentActivity activity;
	
	private FragmentNavigator(FragmentActivity activity) {
		if (activity == null) {
			throw new NullPointerException("FragmentActivity must not be null!");
		}
		this.activity = activity;
	}
	
	/**
	 * Creates a new FragmentNavigator using the given activity.
	 * @param activity The activity.
	 * @return A new FragmentNavigator.
	 */
	public static FragmentNavigator create(FragmentActivity activity) {
		return new FragmentNavigator(activity);
	}
	
	/**
	 * Adds a fragment to the activity, animated only when it is popped.
	 * @param fragmentContainer The resource id of the fragment container.
	 * @param fragment The fragment to add.
	 * @param tag tag to identify the fragment.
	 * @param windowAnimations The animation resource used when the fragment is popped.
	 */
	public final void addFragmentWithAnimation(
		int fragmentContainer,
		Fragment fragment,
		String tag,
		int windowAnimations
	) {
		// Adds without clearing or hiding anything. Enter, exit and pop-enter use no animation;
		// only the pop exit uses windowAnimations.
		FragmentManager fragmentMgr = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTx = fragmentMgr.beginTransaction();
		fragmentTx.setCustomAnimations(0, 0, 0, windowAnimations);
		fragmentTx.add(fragmentContainer, fragment, tag);
		fragmentTx.addToBackStack(tag);
		// Plain commit throws if the activity state is already saved. addFragmentInternal
		// tolerates state loss instead.
		fragmentTx.commit();
		// Runs the transaction now, so the back stack is current when this method returns.
		fragmentMgr.executePendingTransactions();
	}
	
	/**
	 * Adds a fragment to the activity, animated using the default slide-in animation.
	 * @param fragmentContainer The resource id of the fragment container.
	 * @param fragment The fragment to add.
	 * @param tag The tag to use.
	 */
	public final void addFragment(
		int fragmentContainer,
		Fragment fragment,
		String tag
	) {
		this.addFragmentInternal(
			fragmentContainer,
			fragment, 
			tag,
			true,
			Animations.slide_in_left,	//Enter
			Animations.slide_out_right,	//Exit
			Animations.slide_in_right,	//Pop enter
			Animations.slide_out_left	//Pop exit
		);
	}
	
	public final void addFragmentReversed(
		int fragmentContainer,
		Fragment fragment,
		String tag
	) {
		this.addFragmentInternal(
			fragmentContainer,
			fragment,
			tag,
			false,
			Animations.slide_in_right,
			Animations.slide_out_left,
			Animations.slide_in_left,
			Animations.slide_out_right
		);
	}

	private void addFragmentInternal(
		int fragmentContainer,
		Fragment fragment,
		String tag,
		boolean popToRoot,
		int animEnter,
		int animExit,
		int animPopEnter,
		int animPopExit
	) {

		// Clears the whole back stack first. The count below is then 0, and nothing is hidden.
		if (popToRoot) {
			popToRoot();
		}
		FragmentManager fragmentMgr = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTx = fragmentMgr.beginTransaction();
		fragmentTx.setCustomAnimations(
			animEnter, animExit, animPopEnter, animPopExit
		);
		fragmentTx.add(fragmentContainer, fragment, tag);
		// The fragment tag is also used as the back-stack entry name. The hide step here and the
		// show step in popFragment find fragments by that name.
		fragmentTx.addToBackStack(tag);
		// The count is read before commit, so the last entry is the fragment that was on top
		// before this one.
		if (fragmentMgr.getBackStackEntryCount() > 0) {
			fragmentTx.hide(fragmentMgr.findFragmentByTag(fragmentMgr.getBackStackEntryAt(fragmentMgr.getBackStackEntryCount()-1).getName()));
		}
		fragmentTx.commitAllowingStateLoss();
		// Keeps the back stack synchronous, so the next add or pop sees this entry.
		fragmentMgr.executePendingTransactions();
	}

	/**
	 * Closes the topmost fragment.
	 */
	public final void popFragment() {
		FragmentManager fragmentMgr = activity.getSupportFragmentManager();
		//Make sure there are at least two fragments listed in the back stack
		if (fragmentMgr.getBackStackEntryCount() > 1) {
			FragmentTransaction fragmentTx = fragmentMgr.beginTransaction();
			fragmentTx.setCustomAnimations(Animations.slide_in_left, Animations.slide_out_right);
			//Show previous fragment
			fragmentTx.show(fragmentMgr.findFragmentByTag(fragmentMgr.getBackStackEntryAt(fragmentMgr.getBackStackEntryCount()-2).getName()));
			fragmentTx.commit();
		}
		// Pops even with zero or one entry. With one entry, nothing is re-shown.
		fragmentMgr.popBackStack();
		fragmentMgr.executePendingTransactions();
	}
	
	private boolean popToRoot() {
		FragmentManager fragmentMgr = activity.getSupportFragmentManager();
		try {
			if (fragmentMgr.getBackStackEntryCount() > 0) {
				// Pops from the first entry inclusively, which empties the whole back stack.
				fragmentMgr.popBackStack(
					fragmentMgr.getBackStackEntryAt(0).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE
				);
				fragmentMgr.executePendingTransactions();
			}
		} catch (IllegalStateException ex) {
			Log.e(FragmentNavigator.class.getName(), "IllegalState while popping stack!");
			// The failure is only logged, and debug logging is turned on for later transactions.
			// The method always returns false.
			FragmentManager.enableDebugLogging(true);
		}
		return false;
	}

}
