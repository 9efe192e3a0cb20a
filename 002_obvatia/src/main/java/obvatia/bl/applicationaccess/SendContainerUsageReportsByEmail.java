package obvatia.bl.applicationaccess;

import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SendContainerUsageReportsByEmail extends SendReportsByEmail {

    private IPDStop pdStop;
    private IPDRouteControl pdRouteControl;

    public SendContainerUsageReportsByEmail() {
    }

    @Override
    protected ReportType getReportType() {
        return ReportType.CONTAINERUSAGE;
    }

    @Override
    protected ArrayList<POEmailEntity> getDataToProcess(long plantId) throws Exception {
        return pdStop.getStopsForContainerUsageReport(plantId);
    }

    @Override
    protected ArrayList<POEmailEntity> getDataToProcessFromClient(ArrayList persObjIds) throws Exception {
        // TODO if necessary call a method in IPDStop
        return null;
    }

    @Override
    protected void updateEmailStatusToSent(long persistentObjectId) throws Exception {
        // The stop's status column is set to 3, then its ROUTECONTROL_ID is found by STOP_ID and
        // updated with false.
        pdStop.updateColumn(
                "STOP", "EMAILSTATUSCNTUSAGERPT", persistentObjectId,
                Integer.valueOf(3));
        // Routecontrol.EmailCNTUsageRpt
        pdRouteControl.updateEmailCNTUsageRpt(helperService.getIdByCode("STOP", "STOP_ID", "ROUTECONTROL_ID", persistentObjectId), false);
    }
}
