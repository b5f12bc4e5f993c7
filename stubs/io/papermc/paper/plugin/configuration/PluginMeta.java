// Stand-in for Paper's PluginMeta: a plug-in's plugin.yml name and version.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();

    String getVersion();
}
