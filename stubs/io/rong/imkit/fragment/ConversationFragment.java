// Stand-in for RongCloud IMKit 4.x (not served here; no messaging UI): shows which conversation it was opened for,
// taken from its arguments, its host Activity's rong:// intent data, or the last startConversation().
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment {
    public static final String ARG_URI = "uri";

    private TextView text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The library's fragment is a full chat screen with messages and an input bar; this stub
        // shows one centered text naming the conversation, filled in onResume.
        text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable(ARG_URI);
        if (uri == null && getActivity() != null) {
            Uri data = getActivity().getIntent().getData();
            if (data != null && "rong".equals(data.getScheme())) uri = data;
        }
        if (uri == null) uri = RongIM.lastConversation();
        if (uri == null) {
            text.setText("conversation");
            return;
        }
        String targetId = uri.getQueryParameter("targetId");
        StringBuilder sb = new StringBuilder("conversation ").append(uri.getLastPathSegment())
                .append(" with ").append(targetId).append(" (").append(uri.getQueryParameter("title")).append(")");
        RongIM.UserInfoProvider provider = RongIM.userInfoProvider();
        UserInfo info = provider == null ? null : provider.getUserInfo(targetId);
        if (info != null && info.getName() != null && !info.getName().isEmpty()) {
            sb.append("\nuser: ").append(info.getName());
        }
        text.setText(sb);
    }
}
