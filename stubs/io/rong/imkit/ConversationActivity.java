// Stand-in for RongCloud IMKit 4.x (not served here): the screen startConversation opens. It must be declared
// in the app's manifest. It shows a ConversationFragment for the rong:// Uri in its intent.
package io.rong.imkit;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.rong.imkit.fragment.ConversationFragment;

public class ConversationActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) setTitle(getIntent().getData().getQueryParameter("title"));
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            Bundle args = new Bundle();
            args.putParcelable(ConversationFragment.ARG_URI, getIntent().getData());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
