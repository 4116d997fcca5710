// Stand-in for RongCloud IMKit 4.x (not served here; no conversations are stored): states which conversation
// types the Uri given to setUri() asks for.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ConversationListFragment extends Fragment {
    public void setUri(Uri uri) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable("uri");
        StringBuilder types = new StringBuilder();
        if (uri != null) {
            for (String name : uri.getQueryParameterNames()) {
                // Only types whose query value is "true" are listed. In IMKit the value picks
                // aggregated ("true") or separate ("false") display, and a type set to "false" is
                // still shown.
                if ("true".equals(uri.getQueryParameter(name))) {
                    types.append(types.length() == 0 ? "" : ", ").append(name);
                }
            }
        }
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText("conversation list: " + (types.length() == 0 ? "all" : types) + "\nno conversations");
        return text;
    }
}
