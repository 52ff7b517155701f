/*
 * An example program that creates the example table and stores every word given after the url. It
 * then runs ThreadMain over "example.selectWords_SP" so that each row fetches the url and saves
 * the body length through updateLength, and finally prints all rows.
 */
package org.cyronix.example;

import java.util.HashMap;

import org.cyronix.dao.DaoHelper;
import org.cyronix.dao.DaoHelperUtil;
import org.cyronix.http.HttpHandle;
import org.cyronix.thread.ThreadMain;

/**
 * 示例：保存单词，多线程分页处理每一行（请求url并记录body长度），最后打印所有行
 */
public class WordExample {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("用法：WordExample <url> [单词...]");
			return;
		}
		DaoHelper daoHelper = DaoHelperUtil.getInstance().getDaoHelper();
		daoHelper.update("example.createTable");
		// args[0] is the url, so the words start at index 1.
		for (int i = 1; i < args.length; i++) {
			daoHelper.insert("example.insertWord", args[i]);
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// commonHashMap is shared by all rows, while each row's own columns arrive in
		// indepHashMap, which also carries bodyLength into updateLength.
		hashMap.put("url", args[0]);
		new ThreadMain(daoHelper, "example.selectWords_SP", hashMap, 2, 2, true,
				(commonHashMap, indepHashMap, helper, threadName) -> {
					String body = HttpHandle.htmlBody((String) commonHashMap.get("url"));
					indepHashMap.put("bodyLength", body.length());
					helper.update("example.updateLength", indepHashMap);
				}).startThread();

		for (Object row : daoHelper.queryForList("example.selectWords", null)) {
			System.out.println(row);
		}
	}
}
