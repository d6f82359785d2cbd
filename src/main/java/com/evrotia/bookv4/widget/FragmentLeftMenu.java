package com.evrotia.bookv4.widget;

import android.support.v4.app.Fragment;

/**
 * 
 * 类说明:左边菜单fragment
 * 
 */
public class FragmentLeftMenu extends Fragment {
}
