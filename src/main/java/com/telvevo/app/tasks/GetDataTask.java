package com.telvevo.app.tasks;

import com.telvevo.app.async.AnalysisTask;
import com.telvevo.app.services.AnalyseService;
import com.telvevo.app.utils.Notifier;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;

import app.cleaner.core.model.AppInfo;
import app.cleaner.core.model.FileItem;
import app.cleaner.core.util.PackageUtils;

/**
 * The storage scan of AnalyseService: sizes every file and folder under the root, keyed by depth,
 * and publishes them with the total and the rule map when done; the progress notification counts
 * the root's entries. At the end, failed or not, it clears progressing and tells the service (200).
 */
public class GetDataTask extends AnalysisTask {

    private AnalyseService service;
    private MultiValuedMap<Integer, FileItem> cache = new ArrayListValuedHashMap<>();

    public GetDataTask(AnalyseService service) {
        this.service = service;
    }

    @Override
    protected Object doInBackground() {
        try {
            HashMap<String, AppInfo> rules = service.loader.load();
            File[] files = new File(AnalyseService.rootPath).listFiles();
            BigInteger total = BigInteger.ZERO;
            for (int i = 0; files != null && i < files.length; i++) {
                total = total.add(scan(files[i]));
                if (Notifier.enabled) {
                    Notifier notifier = service.notifier;
                    notifier.manager.notify(0, notifier.builder.setContentText(100 * (i + 1) / files.length + "%").build());
                }
            }
            AnalyseService.itemMap = rules;
            AnalyseService.total = total;
            AnalyseService.resultCache = cache;
        } finally {
            service.setProgressing(false);
            service.handler.sendEmptyMessage(200);
        }
        return null;
    }

    private BigInteger scan(File file) {
        BigInteger size = BigInteger.valueOf(file.isFile() ? file.length() : 0);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size = size.add(scan(child));
            }
        }
        cache.put(PackageUtils.getDepth(file), new FileItem(file, size));
        return size;
    }
}
