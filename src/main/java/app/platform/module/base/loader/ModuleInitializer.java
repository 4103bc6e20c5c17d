package app.platform.module.base.loader;

import android.app.Application;

import com.mivivel.utils.AnalysisReportUtil;

/**
 * Starts the program's modules that wait for the operation to be allowed: the event-report
 * module's HTTP client and its ad session id, which its senders need before their first event.
 */
public class ModuleInitializer {

    public static void init(Application application) {
        AnalysisReportUtil.initOkGoConfig();
        AnalysisReportUtil.initAdConfig();
    }
}
