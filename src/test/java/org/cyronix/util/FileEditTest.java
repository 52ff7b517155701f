/*
 * Tests FileEdit's readers, charset detection, cleanup of numbered directories and existence
 * checks, all inside a JUnit temporary folder that is removed after each test. write() places raw
 * bytes at a path under that folder.
 */
package org.cyronix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileEditTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, byte[] data) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	public void readersReadBack() throws Exception {
		File plain = write("plain.txt", "你好".getBytes("GBK"));
		// The GBK bytes read back correctly only when the reader is given that same charset.
		assertEquals("你好", FileEdit.initReader(plain.getPath(), "GBK").readLine());
		File gzip = folder.newFile("data.gz");
		OutputStream out = new GZIPOutputStream(new FileOutputStream(gzip));
		out.write("压缩".getBytes("UTF-8"));
		out.close();
		assertEquals("压缩", FileEdit.initGZIPReader(gzip.getPath(), "UTF-8").readLine());
		// A missing file gives a null reader instead of an exception, and a plain file given to
		// the GZIP reader is also null because it is not gzip data.
		assertEquals(null, FileEdit.initReader(new File(folder.getRoot(), "none").getPath(), "UTF-8"));
		assertEquals(null, FileEdit.initGZIPReader(plain.getPath(), "UTF-8"));
	}

	@Test
	public void initFileCharset() throws Exception {
		// Detection goes by the leading byte-order mark: EF BB BF is "UTF-8", FF FE is "Unicode",
		// and FE FF is "UTF-16BE"; anything else, here plain "ab", falls back to "GBK".
		assertEquals("UTF-8", FileEdit.initFileCharset(write("a", new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf })));
		assertEquals("Unicode", FileEdit.initFileCharset(write("b", new byte[] { (byte) 0xff, (byte) 0xfe })));
		assertEquals("UTF-16BE", FileEdit.initFileCharset(write("c", new byte[] { (byte) 0xfe, (byte) 0xff })));
		assertEquals("GBK", FileEdit.initFileCharset(write("d", "ab".getBytes("UTF-8"))));
	}

	@Test
	public void deleteFileDAndFKeepsLaterAndNonNumeric() throws Exception {
		folder.newFolder("99");
		folder.newFolder("100", "sub");
		write("100/sub/file", new byte[] { 1 });
		folder.newFolder("101");
		folder.newFolder("abc");
		// Numeric directories up to and including 100 are deleted along with their contents, while
		// 101 and the non-numeric "abc" remain.
		FileEdit.deleteFileDAndF(folder.getRoot().getPath(), "100");
		assertFalse(new File(folder.getRoot(), "99").exists());
		assertFalse(new File(folder.getRoot(), "100").exists());
		assertTrue(new File(folder.getRoot(), "101").exists());
		assertTrue(new File(folder.getRoot(), "abc").exists());
	}

	@Test
	public void checkFileDirAndFile() throws Exception {
		String dir = new File(folder.getRoot(), "new").getPath();
		// The call returns true only when it creates the directory, so a second call gives false;
		// checkFileHave is false for a directory and for a missing path.
		assertTrue(FileEdit.checkFileDirHaveACreate(dir));
		assertFalse(FileEdit.checkFileDirHaveACreate(dir));
		assertFalse(FileEdit.checkFileHave(dir));
		assertTrue(FileEdit.checkFileHave(write("f", new byte[] { 1 }).getPath()));
		assertFalse(FileEdit.checkFileHave(dir + "/missing"));
	}
}
