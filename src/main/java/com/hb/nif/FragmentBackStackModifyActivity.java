/*
 * Builds a screen with two buttons over a frame. One button replaces the frame's content with a
 * new TextFragment and pushes it on the support FragmentManager back stack, naming the entry after
 * the current entry count. The other button picks an entry by a random name and takes it out of
 * the back stack. Removal reads and writes FragmentManager, back-stack entry and Fragment
 * internals by field and method name, through getValueFromField, setValueToField and reflective
 * method calls. When the stack holds at most two entries, or the chosen entry is the top one, the
 * manager's own popBackStack is used instead.
 */
package com.hb.nif;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hb.coffee.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Demo screen that adds Fragments to the back stack and removes a random entry from it
 * by modifying the FragmentManager internals through reflection.
 */
public class FragmentBackStackModifyActivity extends FragmentActivity {

	static final private String TAG = "BackStackModify";
	/**
	 * View id given to the FrameLayout built in initComponent; every replace transaction targets
	 * it, so it must differ from any other id in this layout.
	 */
	private static final int FRAME_ID = 7256453;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hints are shown only on first creation, not when the activity is recreated with
		// saved state.
		if (savedInstanceState == null) {
			Toast.makeText(getApplicationContext(), "popBackStack from FragmentManager is used when the backstack size <= 1 or", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "the Fragment to be removed is the visible one", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "Add 2 or more to remove random Fragment", Toast.LENGTH_LONG).show();
		}

		try {
			// The whole layout is built in code; any exception is only printed, and the activity
			// is then left without content.
			initComponent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponent() {
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		Button addNewFragment = new Button(this);
		addNewFragment.setText("Add new Fragment");
		addNewFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAddNewFragment();
			}
		});

		container.addView(addNewFragment);
		Button removeRandomFragment = new Button(this);
		removeRandomFragment.setText("Remove random from backstack");
		removeRandomFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performRemoveRandomFragment();
			}
		});
		container.addView(removeRandomFragment);

		FrameLayout frame = new FrameLayout(this);
		// Added after the two buttons, so the frame fills the space left below them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		frame.setLayoutParams(lp);
		frame.setId(FRAME_ID);

		container.addView(frame);

		setContentView(container);
	}

	/**
	 * add a new Fragment on top, adding it to the backstack
	 */
	public void performAddNewFragment() {
		// The count taken before the commit becomes both the fragment's shown index and its
		// back-stack name: with 2 entries the new fragment shows "2: ..." and its entry is named
		// "2". performRemoveRandomFragment later matches entries by these names.
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
		getSupportFragmentManager().beginTransaction().replace(FRAME_ID, TextFragment.newInstance(backStackEntryCount)).addToBackStack("" + backStackEntryCount).commit();
	}

	/**
	 * remove randomly
	 */
	public void performRemoveRandomFragment() {
		try {
			@SuppressWarnings("unchecked")
			ArrayList<FragmentManager.BackStackEntry> backStack = (ArrayList<FragmentManager.BackStackEntry>) getValueFromField(null, getSupportFragmentManager(), "mBackStack");
			String indexFrToRemove = "0";
			// if there are other candidates for removal, select random
			if (backStack != null && backStack.size() > 1) {
				int backStackSize = backStack.size();
				// Picks a name from "0" to size-1. Names are counts at add time, so after earlier
				// removals a name may match no entry; the loop then ends without a match and the
				// toast below reports it.
				indexFrToRemove = String.valueOf(new Random().nextInt(backStackSize));
				for (int i = 0; backStack != null && i < backStackSize; i++) {
					FragmentManager.BackStackEntry entry = backStack.get(i);
					int bsrIndex;
					if (entry.getName().equals(indexFrToRemove)) {
						// The entry's own mIndex, not its position in the list, is passed on as
						// the index to remove.
						bsrIndex = (Integer) getValueFromField(null, entry, "mIndex");
						removeBackStackEntry(backStack, bsrIndex);
						Log.d(TAG, backStack.size() + " records left in the back stack");
						return;
					}
				}
			} else if (backStack != null && backStack.size() != 0) {
				// With a single entry, removeBackStackEntry sees size-1 = 0 and pops it.
				removeBackStackEntry(backStack, 0);
				return;
			}
			// notify only if could not find or there aren't enough elements
			Toast.makeText(getApplicationContext(), (backStack == null) ? "Backstack empty" : "Could not find Fragment with name " + indexFrToRemove, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the back-stack entry at index. For the top entry, or when at most two entries exist,
	 * it only calls popBackStack. Otherwise it shifts mIndex down on the following fragments and
	 * entries and drops the entry from backStack. It then hands the entry's removed-fragments list
	 * on to the next entry. Finally it destroys, detaches and deactivates the fragment at the same
	 * position of fm.getFragments(). index serves as a position in both lists.
	 */
	@SuppressWarnings("deprecation")
	private void removeBackStackEntry(final List<FragmentManager.BackStackEntry> backStack, int index) {
		FragmentManager fm = getSupportFragmentManager();
		// Example: with 3 entries size-1 is 2, so only index 2 pops here, and indexes 0 and 1 take
		// the manual path.
		if (backStack.size() - 1 <= 1 || backStack.size() - 1 == index) {
			Toast.makeText(getApplicationContext(), "popBackStack of FramentManager invoked", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "Invoked popBackStack on manager");
			fm.popBackStack();
			return;
		}

		if (backStack.size() > index && index >= 0) {
			// Holds the manager's monitor while its lists are changed, so other code synchronized
			// on fm waits.
			synchronized (fm) {
				// get active Fragments
				List<Fragment> activeFragments = fm.getFragments();
				// The fragment at the same position of the active list must exist, since it is the
				// one destroyed below.
				if (index >= 0 && index < activeFragments.size() && activeFragments.get(index) != null) {
					int backStackSize = backStack.size();
					// set correct index, align
					for (int i = index; i < backStackSize; i++) {
						// Each position from index upward gets its position minus one. Removing
						// index 1 of 4 sets mIndex at positions 1, 2 and 3 to 0, 1 and 2, and the
						// entry at index is then removed below.
						int newIndex = i - 1;
						Log.i(TAG, "Reseting mIndex of " + i + " to " + newIndex);
						Fragment tmpFr = activeFragments.get(i);
						FragmentManager.BackStackEntry tmpBse = backStack.get(i);
						if (tmpFr != null) {
							setValueToField(Fragment.class, activeFragments.get(i), "mIndex", newIndex);
							if (tmpBse != null) {
								setValueToField(null, backStack.get(i), "mIndex", newIndex);
							} else {
								Log.d(TAG, "BackStackEntry for index " + i + " is null");
							}
						} else {
							Log.d(TAG, "Fragment for index " + i + " is null");
						}
					}
					// remove the entry
					FragmentManager.BackStackEntry removedEntry = backStack.remove(index);
					int removedEntryIndex = index;
					// copy the removed list of Fragments to the following
					Object removedEntryOpHead = getValueFromField(null, removedEntry, "mHead");
					Object removedOpRemovedFragment = getValueFromField(null, removedEntryOpHead, "removed");

					// mHead
					Object nextEntryOpHead = getValueFromField(null, backStack.get(removedEntryIndex), "mHead");
					setValueToField(null, nextEntryOpHead, "removed", removedOpRemovedFragment);
					// mTail
					Object nextEntryOpTail = getValueFromField(null, backStack.get(removedEntryIndex), "mTail");
					setValueToField(null, nextEntryOpTail, "removed", removedOpRemovedFragment);
					Log.i(TAG, "Fragments 'removed' list set to next backstack record");

					// remove the Fragment
					Fragment removedFragment = activeFragments.get(index);
					try {
						// pre remove tasks
						Method performDestoryMethod = Fragment.class.getDeclaredMethod("performDestroy");
						performDestoryMethod.setAccessible(true);
						performDestoryMethod.invoke(removedFragment);
						Log.i(TAG, "Invoked performDestory on fragment");
						// remove Fragment
						@SuppressWarnings("unchecked")
						List<Integer> availableIndices = (List<Integer>) getValueFromField(fm.getClass(), fm, "mAvailBackStackIndices");
						@SuppressWarnings("unchecked")
						List<FragmentManager.BackStackEntry> backStackIndices = (List<FragmentManager.BackStackEntry>) getValueFromField(fm.getClass(), fm, "mBackStackIndices");

						// get next available index for Fragment
						int nextAvailableIndex = backStackIndices.size() - 1;
						// try to get lower available index
						if (availableIndices != null && availableIndices.size() > 0) {
							nextAvailableIndex = availableIndices.get(availableIndices.size() - 1);
							nextAvailableIndex = Math.min(backStackIndices.size() - 1, nextAvailableIndex - 1);
						} else {
							if (backStackIndices.size() < activeFragments.size()) {
								nextAvailableIndex = backStackIndices.size() - 1;
							}
						}

						// The fragment moves from index to the target slot of the active list, and
						// its mIndex is set to match.
						activeFragments.remove(index);
						activeFragments.add(nextAvailableIndex, removedFragment);
						setValueToField(Fragment.class, removedFragment, "mIndex", nextAvailableIndex);
						Log.i(TAG, "Moved the fragment to the back of the list");

						removedFragment.onDetach();
						backStackIndices.remove(index);
						backStackIndices.add(nextAvailableIndex, removedEntry);
						Log.i(TAG, "Moved the backstack record to the back of the list");
						// freeBackStackIndex is called on the target slot, putting that index back
						// into the manager's free indices.
						Method freeIndexMethod = fm.getClass().getDeclaredMethod("freeBackStackIndex", Integer.TYPE);
						freeIndexMethod.setAccessible(true);
						freeIndexMethod.invoke(fm, nextAvailableIndex);
						Log.i(TAG, "Freed backstack index");
						setValueToField(Fragment.class, removedFragment, "mAdded", true);

						Method detachFragmentMethod = fm.getClass().getDeclaredMethod("detachFragment", new Class[] { Fragment.class, int.class, int.class });
						detachFragmentMethod.setAccessible(true);
						detachFragmentMethod.invoke(fm, removedFragment, 0, 0);
						Log.i(TAG, "Fragment detached");

						Method makeInactiveMethod = fm.getClass().getDeclaredMethod("makeInactive", Fragment.class);
						makeInactiveMethod.setAccessible(true);
						makeInactiveMethod.invoke(fm, removedFragment);
						Log.i(TAG, "Fragment made inactive");

						// post remove tasks
						setValueToField(Fragment.class, removedFragment, "mActivity", null);
						setValueToField(Fragment.class, removedFragment, "mFragmentManager", null);

						// notify user
						Toast.makeText(getApplicationContext(), "Fragment with index " + index + " removed from back stack", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Fragment with index " + index + " could not be removed from the back stack, reason: " + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.d(TAG, "Index " + index + " not valid");
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "Fragment index invalid", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "Fragment index invalid: " + index);
		}

	}

	/**
	 * Writes a declared field by name. getDeclaredField only sees fields of the exact class, so
	 * clazz names the declaring class, such as Fragment.class for Fragment fields. Null clazz
	 * means the object's runtime class. Lookup and access errors are printed and otherwise
	 * ignored.
	 */
	private void setValueToField(Class<?> clazz, Object fieldObject, String fieldName, Object value) {
		Class c = (clazz == null) ? fieldObject.getClass() : clazz;
		try {
			Field field = c.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(fieldObject, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a declared field by name, with the same class rule as setValueToField. Returns null
	 * for a null object and on any lookup or read error, so callers cannot tell a failed read from
	 * a field holding null.
	 */
	private Object getValueFromField(Class<?> clazz, Object fieldObject, String fieldName) {
		Object o = null;
		if (fieldObject != null) {
			Class c = (clazz == null) ? fieldObject.getClass() : clazz;
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				o = field.get(fieldObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	// Fragment Class
	public static class TextFragment extends Fragment {
		// static factory for arguments
		public static Fragment newInstance(int fragmentIndex) {
			// The index travels in the arguments bundle, which the framework keeps when it
			// recreates the fragment.
			Bundle bArgs = new Bundle();
			bArgs.putInt("fragmentIndex", fragmentIndex);
			Fragment fr = new TextFragment();
			fr.setArguments(bArgs);
			return fr;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView textView = new TextView(getActivity());
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(22);
			textView.setBackgroundColor(Color.GRAY);
			textView.setGravity(Gravity.CENTER);
			int index = getIndex();
			// Shows the index and the view's creation time in milliseconds.
			textView.setText(index + ": " + System.currentTimeMillis());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(lp);

			return textView;
		}

		private int getIndex() {
			return this.getArguments().getInt("fragmentIndex");
		}

		@Override
		public void onDetach() {
			// The detach, destroy and finalize overrides log the fragment's index, showing which
			// lifecycle steps a removed fragment goes through.
			Log.v("Fragment", "[onDetach] " + getIndex());
			super.onDetach();
		}

		@Override
		public void onDestroy() {
			Log.v("Fragment", "[onDestroy] " + getIndex());
			super.onDestroy();
		}

		@Override
		protected void finalize() throws Throwable {
			Log.v("Fragment", "[finalize] " + getIndex());
			super.finalize();
		}
	}
}
