// Stand-in for RongCloud's IM kit (not served here): a kit fragment configured by a rong:// uri.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import io.rong.imlib.model.Conversation;

/**
 * Holds the uri in the fragment's arguments, so it survives recreation. Without one, the hosting
 * activity's intent data is used (as when RongIM.startConversation opens the activity).
 */
public class UriFragment extends Fragment {

    private static final String KEY_URI = "rong_uri";

    /** Call before the fragment is added. */
    public void setUri(Uri uri) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putParcelable(KEY_URI, uri);
        setArguments(args);
    }

    public Uri getUri() {
        Uri uri = getArguments() != null ? (Uri) getArguments().getParcelable(KEY_URI) : null;
        if (uri == null && getActivity() != null) {
            uri = getActivity().getIntent().getData();
        }
        return uri;
    }

    /** The type whose name (any case) is given, or null. */
    static Conversation.ConversationType typeOf(String name) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
