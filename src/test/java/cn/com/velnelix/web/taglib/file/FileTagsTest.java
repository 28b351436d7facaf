/*
 * Exercises the file tags against a real temporary folder that stands in as the web application
 * root, so relative paths given to the tags land inside it. One test carries a single upload
 * through the whole chain: the multipart request is parsed into request attributes, the stored
 * file is copied, the folder is listed with and without a suffix filter, and the copy is deleted.
 * Each step reads what the previous one left on disk or in the page, so the order matters. The
 * other tests check the request size limit and nested folder creation.
 */
package cn.com.velnelix.web.taglib.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.velnelix.core.file.EasyFile;
import cn.com.velnelix.web.taglib.TagEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspTagException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class FileTagsTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	private MockHttpServletRequest request;

	private TagEngine engine;

	@Before
	public void setUp() {
		// Basing the mock context on a file URL of the temporary folder lets path lookups through
		// the context resolve to real files under it, which the disk assertions below depend on.
		MockServletContext context = new MockServletContext("file:" + root.getRoot().getAbsolutePath(), null);
		request = new MockHttpServletRequest(context, "POST", "/upload.jsp");
		engine = new TagEngine(new MockPageContext(context, request, new MockHttpServletResponse()));
	}

	@Test
	public void uploadedFileIsParsedCopiedListedAndDeleted() throws Exception {
		// The boundary is "b", so every part starts with "--b" and the body ends with "--b--". The
		// file part carries a Windows-style full path so the name check can show that only the
		// last segment, a.txt, is kept.
		String body = "--b\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nnotes\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"C:\\docs\\a.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--b--\r\n";
		request.setContentType("multipart/form-data; boundary=b");
		request.setContent(body.getBytes(StandardCharsets.UTF_8));
		ParseRequestTag parse = new ParseRequestTag();
		// The five-byte file content fits well under this 100-byte file limit, so parsing must
		// succeed.
		parse.setMaxFileSize(100);
		engine.run(parse, null, (String) null);
		// Plain form fields become string request attributes, and file fields become EasyFile
		// objects under their field name.
		assertEquals("notes", request.getAttribute("title"));
		EasyFile doc = (EasyFile) request.getAttribute("doc");
		assertEquals("a.txt", doc.getName());

		CopyTag copy = new CopyTag();
		copy.setFile(doc);
		copy.setTodir("up");
		copy.setVar("copied");
		engine.run(copy, null, (String) null);
		assertEquals("hello", new String(Files.readAllBytes(new File(root.getRoot(), "up/a.txt").toPath()), StandardCharsets.UTF_8));
		// A second file with another suffix gives the listing something to filter out.
		Files.write(new File(root.getRoot(), "up/b.csv").toPath(), "1".getBytes(StandardCharsets.UTF_8));

		// With no suffix, both a.txt and b.csv are listed. With "txt", only a.txt remains, and its
		// baseName is the name without the extension.
		assertEquals(2, list(null).size());
		List<?> texts = list("txt");
		assertEquals(1, texts.size());
		assertEquals("a", ((Map<?, ?>) texts.get(0)).get("baseName"));

		DeleteTag delete = new DeleteTag();
		delete.setFile("up/a.txt");
		delete.setVar("deleted");
		engine.run(delete, null, (String) null);
		// Delete and mkdir publish a map under their var whose "state" entry reports success.
		assertEquals(Boolean.TRUE, ((Map<?, ?>) engine.attribute("deleted")).get("state"));
		assertFalse(new File(root.getRoot(), "up/a.txt").exists());
	}

	/**
	 * The whole request body is far longer than the 10-byte request limit, so parsing must fail
	 * with a JspTagException naming the size-limit error.
	 */
	@Test
	public void tooLargeUploadFails() throws Exception {
		request.setContentType("multipart/form-data; boundary=b");
		request.setContent("--b\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"a.txt\"\r\n\r\nhello\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		ParseRequestTag parse = new ParseRequestTag();
		parse.setMaxRequestSize(10);
		try {
			engine.run(parse, null, (String) null);
			fail("the upload is larger than allowed");
		} catch (JspTagException e) {
			assertTrue(e.getMessage().contains("SizeLimitExceeded"));
		}
	}

	@Test
	public void mkdirMakesTheFolders() throws Exception {
		MkdirTag mkdir = new MkdirTag();
		// The tag is given the relative path, while this File points at the same place under the
		// root for checking afterwards. Both levels are missing, so the tag must create the
		// parents as well.
		File dir = new File(root.getRoot(), "x/y");
		mkdir.setDir("x/y");
		mkdir.setVar("made");
		engine.run(mkdir, null, (String) null);
		assertEquals(Boolean.TRUE, ((Map<?, ?>) engine.attribute("made")).get("state"));
		assertTrue(dir.isDirectory());
	}

	/**
	 * Lists folder "up" with an optional suffix filter. It returns the "list" entry of the map the
	 * tag stores under "files", which holds one map per file.
	 */
	private List<?> list(String suffix) throws Exception {
		LsTag ls = new LsTag();
		ls.setDir("up");
		ls.setSuffix(suffix);
		ls.setVar("files");
		engine.run(ls, null, (String) null);
		return (List<?>) ((Map<?, ?>) engine.attribute("files")).get("list");
	}
}
