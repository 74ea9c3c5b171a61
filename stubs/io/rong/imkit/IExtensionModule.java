// Stand-in for RongCloud's IM kit (not served here): a module that adds input plugins.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {
    /** The plugins this module offers in the input of a conversation of the given type. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
