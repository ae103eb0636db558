package io.ixrizo.community.network.filedownload;

import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.database.SqliteDatabaseImpl;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * The store FileDownloader keeps its task and connection records in: FileDownloader's own SQLite
 * database, so an interrupted download can resume after the app restarts.
 */
public class DownloadDatabase implements FileDownloadHelper.DatabaseCustomMaker {

    @Override
    public FileDownloadDatabase customMake() {
        return new SqliteDatabaseImpl();
    }
}
