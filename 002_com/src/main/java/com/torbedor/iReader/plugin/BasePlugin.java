/*
 * Loads a plugin's manifest and checks that the plugin is installed and intact on disk.
 * getPluginMeta reads the plugin.meta file, decrypts it with an embedded RSA public key and parses
 * it into a Plug_Manifest. Version, name, update and install checks are all built on that
 * manifest. isInstall resolves every file listed in the manifest to a local path and requires each
 * to exist; when asked, it also compares each file's MD5 with an RSA-decrypted expected digest.
 * uninstall deletes the plugin's zip, native-library directory and plugin directory, then drops
 * the plugin's cached context.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.RSACoder;
import com.torbedor.iReader.tools.Zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 基础插件类
 */
public abstract class BasePlugin extends AbsPlugin
{

	/**
	 * Manifest from the most recent getPluginMeta call, or null when the meta file was missing,
	 * empty or unreadable; getCachedManifest and isOutdated read it without touching the file
	 * again.
	 */
	Plug_Manifest cachedManifest;

	public BasePlugin(String id)
	{
		super(id);
	}

	@Override
	public double getCurrVersion()
	{
		// Returns 0 when the plugin is not installed or has no manifest; Double.valueOf throws if
		// the manifest version is not numeric.
		double curVersion = 0;
		// A version of 0 turns off the minimum-version test, and false checks only that files
		// exist, not their MD5.
		if (isInstall(0, false))
		{
			Plug_Manifest meta = getPluginMeta();
			if (meta != null)
				curVersion = Double.valueOf(meta.version);
		}
		return curVersion;
	}

	@Override
	public Plug_Manifest getPluginMeta()
	{
		// Each call rereads and decrypts the file, then overwrites cachedManifest even when the
		// result is null.
		String content = readMetaFile(mPluginId);
		Plug_Manifest manifest = null;
		if (!TextUtils.isEmpty(content))
		{
			manifest = parseManifest(content);
		}
		cachedManifest = manifest;
		return manifest;
	}

	@Override
	public String getPluginName()
	{
		Plug_Manifest manifest = getPluginMeta();
		if (manifest != null)
			return manifest.name;
		return null;
	}

	@Override
	public boolean hasUpdate(double version)
	{
		// For example, installed version 1.2 and offered version 1.5 gives true; a plugin that is
		// not installed never reports an update.
		return isInstall(0, false) && getCurrVersion() < version;
	}

	@Override
	public boolean isInstall(double vertion, boolean shouldVerify) {
		Plug_Manifest manifest = getPluginMeta();
		return isInstalledValid(manifest, vertion, shouldVerify);
	}

	/**
	 * 验证插件完整性
	 */
	private boolean isInstalledValid(Plug_Manifest manifest, double vertion, boolean shouldVerify)
	{
		if (manifest == null)
			return false;
		// vertion is a required minimum: 3.0 against a manifest version of 2.5 fails, while 0
		// skips the test.
		if (vertion != 0 && vertion > manifest.getVersion())
			return false;

		// 获取当前so名称
		int cpuRet = PluginUtil.getCpuArchitecture();
		// Native libraries are looked up under the inside plugin path, in a subdirectory named
		// from the manifest's cfgName; other files are looked up in the plugin directory.
		String finalCPUName = PluginUtil.getLibFile(cpuRet);
		String inSDFullDir = PATH.getInsidePluginPath() + manifest.cfgName + "/" + PluginUtil.getPathInfo(manifest.cfgName) + "/";
		String path = PluginUtil.getPlugDir(manifest.cfgName);
		ArrayList<Plug_Manifest.FileList> fileList = manifest.fileList;
		if (fileList != null)
		{
			for (Plug_Manifest.FileList fl : fileList)
			{
				File file = null;
				// Only .so entries whose names start with the current CPU's library prefix are
				// looked up here; if the listed name is absent, the name from getFinalSoName is
				// tried. Other .so entries fall through to the plugin directory.
				if (fl.fileName.endsWith(".so") && fl.fileName.startsWith(finalCPUName))
				{
					String soPath = inSDFullDir + fl.fileName;
					if (FILE.isExist(soPath))
					{
						file = new File(inSDFullDir + fl.fileName);
					} else
					{
						String soName = PluginUtil.getFinalSoName(fl.fileName, getPathInfo());
						file = new File(inSDFullDir + soName);
					}
				} else if (fl.fileName.endsWith(".apk"))
				{
					// Any .apk entry is checked at the plugin's own APK path, whatever name the
					// manifest lists.
					file = new File(getApkPath(mPluginId));
				} else
				{
					file = new File(path + fl.fileName);
				}

				if (shouldVerify)
				{
					if (!file.exists())
					{
						return false;
					}
					// 校验md5
					byte[] md5 = MD5.getByte(fl.fileMD5);
					byte[] desMD5 = null;
					try
					{
						desMD5 = RSACoder.decryptByPublicKey(md5, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB");
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// A failed decryption leaves desMD5 null, which counts as an invalid install.
					if (desMD5 == null)
					{
						return false;
					}
					byte[] fileMd5 = MD5.md5(file);
					if (fileMd5 == null)
					{
						return false;
					}
					
					String sourceMD5String  = MD5.getString(fileMd5);
					String encryMD5String = MD5.getString(desMD5);
					
					// A single mismatching file makes the whole plugin count as not installed.
					if (!sourceMD5String.equals(encryMD5String))
					{
						return false;
					}
				} else
				{
					if (!file.exists())
					{
						return false;
					}
				}
			}
		}
		// A manifest with no file list counts as installed.
		return true;
	}

	/**
	 * 获取插件文件路径
	 */
	public static String getPluginFilePath(String pluginId, String pathInfo)
	{
		// Web and hotfix plugins are stored as .apk files, and all others as .jar files.
		if (PluginUtil.isWebPlugin(pluginId) || PluginUtil.isHotFix(pluginId))
		{
			return PluginUtil.getPlugDir(pluginId) + pathInfo + ".apk";
		} else
		{
			return PluginUtil.getPlugDir(pluginId) + pathInfo + ".jar";
		}
	}

	protected boolean unzipAssets(String pluginId, String pathInfo)
	{
		boolean isZip = false;
		String path = PluginUtil.getPlugDir(pluginId);
		// Extracts only the assets entries of the plugin jar into the plugin directory.
		isZip = Zip.unZipDirFile(path + pathInfo + ".jar", path, "assets");
		return isZip;
	}

	/**
	 * 判断是否已过时
	 */
	public boolean isOutdated(double appVer)
	{
		// Uses the cached manifest, so a change to the meta file is seen only after getPluginMeta
		// runs again.
		Plug_Manifest plugMani = getCachedManifest();
		return plugMani != null && Double.valueOf(plugMani.version) < appVer;
	}

	public Plug_Manifest getCachedManifest()
	{
		if (cachedManifest == null)
		{
			cachedManifest = getPluginMeta();
		}
		return cachedManifest;
	}

	public String getApkPath(String pluginId)
	{
		return getPluginFilePath(pluginId, getPathInfo());
	}

	protected String getMetaFilePath(String pluginId)
	{
		return PluginUtil.getPlugDir(pluginId) + "plugin.meta";
	}

	/**
	 * 解压so文件
	 */
	protected boolean unzipLibs(String pluginId, int cpuArchitecture)
	{
		// Libraries land in the inside plugin path under mPluginId/pluginId; only entries matching
		// the CPU's library prefix are extracted from the APK.
		String path = PATH.getInsidePluginPath() + mPluginId + "/" + pluginId + "/";
		FILE.createDir(path);
		boolean isZip = false;
		String intoDir = path;
		String fileForm = PluginUtil.getLibFile(cpuArchitecture);
		isZip = Zip.unzipFileByRegForPlug(getApkPath(mPluginId), intoDir, fileForm, pluginId);
		return isZip;
	}

	protected String readMetaFile(String pluginId)
	{

		String metaPath = getMetaFilePath(pluginId);
		File f = new File(metaPath);
		if (f.exists())
		{
			InputStream is = null;
			try
			{
				String metaContent = null;
				is = new FileInputStream(f);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				int cnt = 0;
				int readCnt = 0;
				while ((cnt = is.read(buffer, 0, 512)) > 0)
				{
					baos.write(buffer, 0, cnt);
					readCnt += cnt;
				}
				// An empty file yields null, which callers treat the same as a missing file.
				if (readCnt > 0)
				{
					String jsonStr = new String(baos.toByteArray(), "UTF-8");
					// The file content is RSA-encrypted text; it is decrypted with a second
					// embedded public key, and any exception falls through to return null.
					metaContent = RSACoder.decryptLongStringByPublicKey(jsonStr, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB");
				}
				is.close();
				baos.close();
				return metaContent;
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	protected Plug_Manifest parseManifest(String content)
	{
		return new Plug_Manifest(content);
	}

	@Override
	public boolean uninstall()
	{
		try
		{
			FILE.delete(PluginUtil.getZipPath(mPluginId));
			String libFileBasePath = PATH.getInsidePluginPath() + mPluginId + "/";
			PluginUtil.deleteDirectory(new File(libFileBasePath));
			PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir(mPluginId)));
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			// Runs even when deletion throws, so the plugin's context is cleared on both success
			// and failure.
			PlatForm.clearPluginContext(mPluginId);
		}
		return true;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}
}
