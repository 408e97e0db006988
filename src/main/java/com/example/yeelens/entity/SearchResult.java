/*
 * Device ID plus the file items found for it; the list starts empty and non-null.
 */
package com.example.yeelens.entity;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
	public String strDeviceID = null;
	public List<FileItem> fileItem = new ArrayList<FileItem>();
}
