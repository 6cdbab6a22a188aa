/*
 * Android context that serves a plugin's assets, resources, theme and classes from the plugin's
 * APK and delegates everything else to the host context. init must run first, because getAssets
 * and the class loaders use the apkPath, libPath, pluginId and pathInfo that it sets. Assets,
 * resources, theme and class loader are each built on first use and then cached. When the asset
 * manager or resources cannot be built, the host's assets or resources are returned instead and
 * nothing is cached, so the next call tries again.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.hotfix.Plug_Manifest;

public class PluginContextWrapper extends ContextWrapper
{

	private AssetManager assetManager = null;
	private Resources resources = null;
	private Resources.Theme theme = null;
	private PluginDexClassLoader pluginClassLoader = null;
	private ClassLoader classLoader = null;
	private Context hostContext;
	public String pathInfo;
	public String pluginId;
	private String apkPath;
	private String libPath;
	public Plug_Manifest pluginMeta;

	public PluginContextWrapper(Context base)
	{
		super(base);
		hostContext = base;
	}

	@Override
	public AssetManager getAssets()
	{
		if (assetManager == null)
		{
			try
			{
				// AssetManager construction and addAssetPath are not public SDK API, so both are
				// reached by reflection.
				AssetManager am = (AssetManager) AssetManager.class.newInstance();
				am.getClass().getMethod("addAssetPath", String.class).invoke(am, apkPath);
				assetManager = am;
			} catch (Exception e)
			{
				e.printStackTrace();
				return hostContext.getAssets();
			}
		}
		return assetManager;
	}

	@Override
	public ClassLoader getClassLoader()
	{
		if (classLoader != null)
		{
			return classLoader;
		}
		try
		{
			String separator = System.getProperty("path.separator", ":");
			// Native libraries are searched in the plugin's library directory first, then in the
			// host's private lib directory.
			String librarySearchPath = libPath + separator + hostContext.getDir("lib", Context.MODE_PRIVATE);
			pluginClassLoader = new PluginDexClassLoader(pluginId, apkPath, PluginUtil.getDexCacheParentDirectPath(pluginId), librarySearchPath, pathInfo, hostContext.getClassLoader());
			ClassLoader parent = hostContext.getClassLoader();
			// The plugin loader is asked first; the parent is used only when the plugin loader
			// returns null rather than throwing.
			classLoader = new ClassLoader(parent)
			{
				@Override
				public Class<?> loadClass(String className) throws ClassNotFoundException
				{
					Class<?> cls = pluginClassLoader.loadClass(className);
					if (cls == null)
					{
						cls = getParent().loadClass(className);
					}
					if (cls == null)
					{
						throw new ClassNotFoundException(className);
					}
					return cls;
				}
			};

			// For plugin_tts, the plugin loader is also registered with the application's
			// HostClassLoader, so class lookups through the application loader can reach the
			// plugin's classes.
			if ("plugin_tts".equals(pluginId))
			{
				ClassLoader appCL = IreaderApplication.getInstance().getClassLoader();
				if (appCL instanceof HostClassLoader)
				{
					((HostClassLoader) appCL).addPluginClassLoader(pluginClassLoader);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// A failure is not cached, so the next call attempts to build the loader again.
			return null;
		}
		return classLoader;
	}

	@Override
	public Resources getResources()
	{

		if (resources == null)
		{
			try
			{
				// Built on the plugin's assets, using the host's display metrics and
				// configuration.
				resources = new Resources(getAssets(), hostContext.getResources().getDisplayMetrics(), hostContext.getResources().getConfiguration());
			} catch (Exception e)
			{
				e.printStackTrace();
				return hostContext.getResources();
			}
		} else
		{
			Configuration curCfg = hostContext.getResources().getConfiguration();
			// When the host configuration has changed, for example after a locale or orientation
			// change, the cached resources are updated to match it.
			if (curCfg != null && !curCfg.equals(resources.getConfiguration()))
			{
				try
				{
					resources.updateConfiguration(hostContext.getResources().getConfiguration(), hostContext.getResources().getDisplayMetrics());
				} catch (Exception e)
				{
					e.printStackTrace();
					return hostContext.getResources();
				}
			}
		}
		return resources;
	}

	@Override
	public Resources.Theme getTheme()
	{
		if (theme == null)
		{
			// The theme is built from getResources, which sets resources when needed. The theme copies the
			// host theme's attributes.
			theme = getResources().newTheme();
			theme.setTo(hostContext.getTheme());
		}
		return theme;
	}

	/**
	 * Unlike getClassLoader, this always builds a new loader and replaces the cached one, and does
	 * not register it with HostClassLoader.
	 */
	public ClassLoader createClassLoader()
	{
		try
		{
			String separator = System.getProperty("path.separator", ":");
			String librarySearchPath = libPath + separator + hostContext.getDir("lib", Context.MODE_PRIVATE);
			pluginClassLoader = new PluginDexClassLoader(pluginId, apkPath, PluginUtil.getDexCacheParentDirectPath(pluginId), librarySearchPath, pathInfo, hostContext.getClassLoader());
			ClassLoader parent = hostContext.getClassLoader();
			classLoader = new ClassLoader(parent)
			{
				@Override
				public Class<?> loadClass(String className) throws ClassNotFoundException
				{
					Class<?> cls = pluginClassLoader.loadClass(className);
					if (cls == null)
					{
						cls = getParent().loadClass(className);
					}
					if (cls == null)
					{
						throw new ClassNotFoundException(className);
					}
					return cls;
				}
			};
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return classLoader;
	}

	public void init(String exportPluginId)
	{
		this.pluginId = exportPluginId;
		apkPath = PluginUtil.getAPKPath(exportPluginId);
		libPath = PluginUtil.getLibFileInside(exportPluginId);
		pathInfo = PluginUtil.getPathInfo(exportPluginId);
		// The cast requires the factory to return a BasePlugin; the manifest is read once here and
		// is not refreshed later.
		BasePlugin basePlugin = (BasePlugin) PluginFactory.createPlugin(exportPluginId);
		pluginMeta = basePlugin.getPluginMeta();
	}
}
