/*
 * Collects pages of file search results for one device into a shared list. A page whose begin
 * index is zero or less starts a new search, and later pages append. Readers get copies made under
 * the same lock, so they can iterate while new pages arrive.
 */
package com.example.yeelens.entity;

public class ReplayFileList {
	public static ReplayFileList m_fileList = new ReplayFileList();

	SearchResult m_searchResult = new SearchResult();

	public static ReplayFileList Instant() {
		return m_fileList;
	}
	
	/**
	 * fileItem must hold at least nFileCount entries. Example: begin 0 with 10 files gives 10
	 * items, then begin 10 with 5 more gives 15. The device ID is recorded only on a starting
	 * page. Items are new objects, but the FileTime and handle arrays are shared.
	 */
	public int SetSearchResult(String strDeviceID, short nBeginFileIndex, short nFileCount, FileItem[] fileItem) {
		synchronized (this) {
			if (nBeginFileIndex <= 0) {
				m_searchResult.fileItem.clear();
				m_searchResult.strDeviceID = strDeviceID;
			}
			
			for (int i = 0; i < nFileCount; i++) {
				FileItem item = new FileItem();
				item.fileBeginTime = fileItem[i].fileBeginTime;
				item.fileEndTime = fileItem[i].fileEndTime;
				item.nFileSize = fileItem[i].nFileSize;
				item.strFileName = fileItem[i].strFileName;
				item.fileHandler = fileItem[i].fileHandler;
				
				m_searchResult.fileItem.add(item);
			}
			
			return 0;
		}
	}
	
	public String GetSelectDevice() {
        synchronized (this) {
            if (m_searchResult.strDeviceID == null) {
                return null;
            }
            // Returns a new String, or null when no search has started.
            return new String(m_searchResult.strDeviceID);
        }
    }

	/**
	 * The list and its items are new, while their times and handle arrays stay shared with the
	 * stored items.
	 */
	public SearchResult GetSearchResult() {
		SearchResult result = new SearchResult();
        synchronized (this) {
            result.strDeviceID = m_searchResult.strDeviceID;
            for (int i = 0; i < m_searchResult.fileItem.size(); i++) {
                FileItem itemList = m_searchResult.fileItem.get(i);

                FileItem item = new FileItem();
                item.fileBeginTime = itemList.fileBeginTime;
                item.fileEndTime = itemList.fileEndTime;
                item.nFileSize = itemList.nFileSize;
                item.strFileName = itemList.strFileName;
                item.fileHandler = itemList.fileHandler;
                
                result.fileItem.add(item);
            }
        }
        return result;
	}
}
