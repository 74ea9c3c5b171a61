/*
 * Extends RongIM's default extension module so the chat input's plugin list omits the file plugin
 * for every conversation type, keeping the remaining plugins in order.
 */
package com.common.app.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.ListIterator;

public class NoFileExtensionModule extends DefaultExtensionModule {

  @Override
  public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
    List<IPluginModule> list = super.getPluginModules(conversationType);
    // Removal goes through the iterator, so the list is never modified behind the loop.
    ListIterator<IPluginModule> iterator = list.listIterator();
    while (iterator.hasNext()) {
      if (iterator.next() instanceof FilePlugin) {
        iterator.remove();
      }
    }
    return list;
  }
}
