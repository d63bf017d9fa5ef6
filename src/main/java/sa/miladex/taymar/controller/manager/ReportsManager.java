/*
 * Sends counter updates for an ad to the server, tagged with the saved user, without waiting on or
 * reacting to the result. Each public update method passes its own fixed type code to sendReport,
 * which logs the pair and calls ApiInterface.updateCounters.
 */
package sa.miladex.taymar.controller.manager;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.settings.AppPreference;

public class ReportsManager {

    private static ReportsManager _instance = null;


    public static ReportsManager getInstance() {
        if (_instance == null) {
            _instance = new ReportsManager();
        }
        return _instance;
    }

    public void updateViewsCount(long adId) {
        sendReport(adId, 2);
    }

    public void updateSharesCount(long adId) {
        sendReport(adId, 3);
    }

    public void updateMapsUseCount(long adId) {
        sendReport(adId, 4);
    }

    public void updateCallsCount(long adId) {
        sendReport(adId, 5);
    }

    /**
     * Can also be called directly with any type code; nothing here checks the value before it is
     * sent.
     */
    public void sendReport(long adId, int type) {
        Logger.v("ReportsManager", "Adid: " + adId + " ,Type: " + type);
        ApiInterface.getInstance().updateCounters(
                AppPreference.getInstance().getSavedUser(),  //user
                adId, //ad id
                type, //type
                new ApiInterface.NetworkCallback<GeneralResponse>() {
                    // All three outcomes are ignored, so a failed report is neither retried nor
                    // passed back to the caller.
                    @Override
                    public void onSuccess(GeneralResponse object) {
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }
}
