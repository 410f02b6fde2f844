/*
 * Empty base fragment; TagHome holds both of its view fragments through this type.
 */
package com.ixdemex.view.found.tag;

import android.support.v4.app.Fragment;

public class TagFragment extends Fragment {
}
