// Stand-in for RongCloud's IM kit (not served here): an input plugin (file, image, ...).
package io.rong.imkit.plugin;

public interface IPluginModule {
}
