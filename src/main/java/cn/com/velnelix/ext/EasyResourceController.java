/*
 * Serves bundled classpath files under easyResources to HTTP clients and can copy them into the
 * web root at startup. init runs only when the release property is "true". It removes the old
 * copy, then copies every file entry found under easyResources in jar-based classpath locations.
 * easyResource reads one file by relative path and writes its bytes to the response.
 */
package cn.com.velnelix.ext;

import cn.com.velnelix.annotation.Action;
import cn.com.velnelix.annotation.Controller;
import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统资源处理类，主要用于释放资源之类的操作使用
 */
@Controller
public class EasyResourceController {
	protected final Log logger = LogFactory.getLog(getClass());

	public void init() throws IOException {
		// Only the exact string "true" enables release; a missing property leaves the web root
		// untouched.
		if ("true".equals(EasyContext.getContext().getConfiguration().getProperty("easy.ext.controller.resource.release"))) {
			// getRealPath can return null, and then nothing is deleted or copied because the loop
			// below also checks rootDir.
			String rootDir = EasyContext.getContext().getServletcontext().getRealPath("/");
			if (rootDir != null) {
				Path easyResourcesPath = Paths.get(rootDir, "resources/easyResources");
				if (Files.exists(easyResourcesPath) && Files.isDirectory(easyResourcesPath)) {
					// Deleting first means files removed from the jars do not linger from an
					// earlier release.
					FileUtils.deleteDirectory(easyResourcesPath);
				}
			}
			// 获取所有的 easyResources/
			Enumeration<URL> urls = getClass().getClassLoader().getResources("easyResources/");
			while (rootDir != null && urls.hasMoreElements()) {
				URL url = urls.nextElement();
				String protocol = url.getProtocol();
				String os = System.getProperties().getProperty("os.name");
				logger.info("当前操作系统类型：" + os);
				// When the OS name does not start with "WIN", the release path gets a leading "/"
				// before entries are copied.
				if (os != null && !os.substring(0, 3).toUpperCase().equals("WIN")) {
					rootDir = "/" + rootDir;
				}
				logger.info("资源释放地址：" + rootDir);
				// Only jar URLs are copied; easyResources directories found on the file system are
				// skipped.
				if ("jar".equals(protocol)) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						// 跳过目录
						if (entry.isDirectory()) {
							continue;
						}
						logger.debug(entry.getName());
						// The whole jar is scanned, and only entries whose names begin with
						// easyResources are copied under resources/, keeping their relative paths.
						if (entry.getName().startsWith("easyResources")) {
							FileUtils.copyFile(jar.getInputStream(entry), Paths.get(rootDir, "resources", entry.getName()));
						}
					}
					logger.info("[" + url.getFile() + "]-资源释放完毕");
				}
			}
		}
	}

	/**
	 * 根据资源路径，获取资源数据
	 * 
	 * @param resource
	 *            资源路径
	 * @param response
	 * @return null
	 */
	@Action("eresource")
	public String easyResource(String resource, HttpServletResponse response) {
		try {
			// Rejected paths get the same 404 as missing files.
			if (!isWithinResourceBase(resource)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}
			// The path is resolved against the classpath root, so "js/a.js" reads
			// /easyResources/js/a.js.
			InputStream ins = getClass().getResourceAsStream("/easyResources/" + resource);
			if (ins == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}
			byte[] buf = IOUtils.toByteArray(ins);
			ins.close();
			OutputStream toClient = response.getOutputStream();
			toClient.write(buf);
			toClient.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static boolean isWithinResourceBase(String resource) {
		if (resource == null) {
			return false;
		}
		// Splits on both / and \ and rejects any segment that is exactly "..". "js/../x" fails,
		// while "a..b" passes.
		for (String segment : resource.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}
}
