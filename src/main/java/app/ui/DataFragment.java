/*
 * Fragment base class that stores one ScreenTheme value through a plain getter and setter.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import app.model.ScreenTheme;

public class DataFragment extends Fragment {
	
	private ScreenTheme data;

	public ScreenTheme getData() {
		return data;
	}

	public void setData(ScreenTheme data) {
		this.data = data;
	}
	
}
