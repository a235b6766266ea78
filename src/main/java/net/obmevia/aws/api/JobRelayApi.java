/*
 * Submits a job to the server and returns its parsed response, using the connection handling
 * inherited from BaseApi.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.SubmitJobRequest;
import net.obmevia.aws.api.entity.SubmitJobResponse;
import net.obmevia.aws.api.sax.SubmitJob;

import org.xml.sax.SAXException;

public class JobRelayApi extends BaseApi {
	
	private static final String TAG = "JobRelayApi";

	public JobRelayApi(String Url, String proxy,boolean isPrivate) {
		super(Url, proxy,isPrivate);
	}

    /**
     * 建立離線工作
     * @param request 本次API呼叫的參數
     * @throws IOException
     * @throws SAXException
     */
    public SubmitJobResponse submitJob(SubmitJobRequest request) throws IOException, SAXException {
        String paramString = request.toXml();
        // The request XML is appended to the submit path and passed as one string, together with a
        // new SubmitJob handler, and the result is cast to SubmitJobResponse.
        return (SubmitJobResponse) super.getResponse("/jobrelay/submitjob/"+ paramString, new SubmitJob());
    }

}
