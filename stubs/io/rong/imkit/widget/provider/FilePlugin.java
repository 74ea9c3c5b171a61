// Stand-in for RongCloud's IM kit (not served here): the file-sending input plugin.
package io.rong.imkit.widget.provider;

import io.rong.imkit.plugin.IPluginModule;

public class FilePlugin implements IPluginModule {
}
