/*
 * Gives each member, server-time, share-code and attachable-area endpoint its own typed method,
 * all built on the inherited getResponse. Each method serializes its request with toXml, pairs it
 * with an endpoint path and a newly created SAX handler for that endpoint, and casts the result to
 * the matching response type. Three getResponse overloads appear: path, XML and handler for most
 * calls; the same plus encryption and transport flags and a String array for newRegister; and path
 * plus handler alone where the XML is placed inside the path.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.AcquireServiceGatewayRequest;
import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.AttachableAreaHeartBeatResponse;
import net.obmevia.aws.api.entity.AuthorizeAttachableAreaUserResponse;
import net.obmevia.aws.api.entity.BaseApiRequest;
import net.obmevia.aws.api.entity.ChangePasswordRequest;
import net.obmevia.aws.api.entity.ChangePasswordResponse;
import net.obmevia.aws.api.entity.GetServerTimeRequest;
import net.obmevia.aws.api.entity.GetServerTimeResponse;
import net.obmevia.aws.api.entity.InitAttachableAreaResponse;
import net.obmevia.aws.api.entity.InviteToAttachableAreaResponse;
import net.obmevia.aws.api.entity.ListAttachableAreaResponse;
import net.obmevia.aws.api.entity.NewregisterRequest;
import net.obmevia.aws.api.entity.NewregisterResponse;
import net.obmevia.aws.api.entity.RegisterRequest;
import net.obmevia.aws.api.entity.RegisterResponse;
import net.obmevia.aws.api.entity.RejectAttachableAreaInvitationResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayRequest;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.entity.ResendRegistrationEmailRequest;
import net.obmevia.aws.api.entity.ResendRegistrationEmailResponse;
import net.obmevia.aws.api.entity.SelfActivationRequest;
import net.obmevia.aws.api.entity.SelfActivationResponse;
import net.obmevia.aws.api.entity.ToCompactFormRequest;
import net.obmevia.aws.api.entity.ToCompactFormResponse;
import net.obmevia.aws.api.entity.ToNormalFormRequest;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.api.entity.UpdateLoginRequest;
import net.obmevia.aws.api.entity.UpdateLoginResponse;
import net.obmevia.aws.api.sax.AcquireServiceGateway;
import net.obmevia.aws.api.sax.AttachableAreaHeartBeat;
import net.obmevia.aws.api.sax.AuthorizeAttachableAreaUser;
import net.obmevia.aws.api.sax.ChangePassword;
import net.obmevia.aws.api.sax.GetServerTime;
import net.obmevia.aws.api.sax.InitAttachableArea;
import net.obmevia.aws.api.sax.InviteToAttachableArea;
import net.obmevia.aws.api.sax.ListAttachableArea;
import net.obmevia.aws.api.sax.NewRegister;
import net.obmevia.aws.api.sax.Register;
import net.obmevia.aws.api.sax.RejectAttachableAreaInvitation;
import net.obmevia.aws.api.sax.RequestServiceGateway;
import net.obmevia.aws.api.sax.ResendRegistrationEmail;
import net.obmevia.aws.api.sax.SelfActivation;
import net.obmevia.aws.api.sax.ToCompactForm;
import net.obmevia.aws.api.sax.ToNormalForm;
import net.obmevia.aws.api.sax.UpdateLogin;

import org.xml.sax.SAXException;

public class ServicePortalApi extends BaseApi {
	private static final String TAG = "ServicePortalApi";

	/**
	 * All three arguments go to BaseApi unchanged; this class adds no construction logic of its
	 * own.
	 */
	public ServicePortalApi(String Url, String proxy, boolean isPrivate) {
		super(Url, proxy, isPrivate);
	}

	public RequestServiceGatewayResponse requestServiceGateway(RequestServiceGatewayRequest Request)
			throws IOException, SAXException {
		String params = Request.toXml();
		// The cast is checked at run time, so if getResponse returned an object of another type
		// for this handler, a ClassCastException would be thrown instead of one of the declared
		// exceptions.
		return (RequestServiceGatewayResponse) super.getResponse("/member/requestservicegateway/", params, new RequestServiceGateway());
	}

	public SelfActivationResponse selfActivation(SelfActivationRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		return (SelfActivationResponse) super.getResponse("/member/selfactivation/", params, new SelfActivation());
	}

	public NewregisterResponse newRegister(NewregisterRequest Request, boolean isAES, boolean isSSL)
			throws IOException, SAXException {
		String params = Request.toXml();
		// isAES and isSSL are passed through as given, and an empty String array fills the last
		// argument, so no extra values are supplied for this call.
		return (NewregisterResponse) super.getResponse("/member/newregister/", params, new NewRegister(), isAES, isSSL, new String[0]);
	}

	public ChangePasswordResponse changePassword(ChangePasswordRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		return (ChangePasswordResponse) super.getResponse("/member/changepassword/", params, new ChangePassword());
	}

	public ResendRegistrationEmailResponse resendRegistrationEmail(ResendRegistrationEmailRequest Request)
			throws IOException, SAXException {
		String params = Request.toXml();
		return (ResendRegistrationEmailResponse) super.getResponse("/member/resendregistrationemail/", params, new ResendRegistrationEmail());
	}

	// The request XML is appended to the path instead of being passed separately
	public UpdateLoginResponse updateLogin(UpdateLoginRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// Only the combined path and the handler reach getResponse, so the path string alone
		// carries the request, and this method concatenates the XML without escaping it.
		return (UpdateLoginResponse) super.getResponse("/member/updatelogin/" + params, new UpdateLogin());
	}

	// The request XML is appended to the path instead of being passed separately
	public GetServerTimeResponse getServerTime(GetServerTimeRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// Follows the same path-only pattern as updateLogin but targets the /server/ prefix
		// instead of /member/.
		return (GetServerTimeResponse) super.getResponse("/server/getservertime/" + params, new GetServerTime());
	}

	// The request XML is appended to the path instead of being passed separately
	public RegisterResponse register(RegisterRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// Uses the path-only overload as well, which separates it from newRegister, which sends
		// its XML as a separate argument with explicit flags.
		return (RegisterResponse) super.getResponse("/member/register/" + params, new Register());
	}

	public AcquireServiceGatewayResponse acquireServiceGateway(AcquireServiceGatewayRequest Request)
			throws IOException, SAXException {
		String params = Request.toXml();
		// Has the same shape as requestServiceGateway but uses a different endpoint, handler and
		// response type, so the two cannot be swapped.
		return (AcquireServiceGatewayResponse) super.getResponse("/member/acquireservicegateway/", params, new AcquireServiceGateway());
	}

	public ToCompactFormResponse toCompactForm(ToCompactFormRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// The two share-code conversions use the /sharecode/ prefix, and each parses its reply
		// with its own handler.
		return (ToCompactFormResponse) super.getResponse("/sharecode/tocompactform/", params, new ToCompactForm());
	}

	public ToNormalFormResponse toNormalForm(ToNormalFormRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		return (ToNormalFormResponse) super.getResponse("/sharecode/tonormalform/", params, new ToNormalForm());
	}

	/**
	 * The attachable-area methods accept any BaseApiRequest, so the compiler does not tie the
	 * request type to the endpoint, and the caller decides which XML body is sent.
	 */
	public InitAttachableAreaResponse initAttachableArea(BaseApiRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		return (InitAttachableAreaResponse) super.getResponse("/member/initattachablearea/", params, new InitAttachableArea());
	}

	public AttachableAreaHeartBeatResponse attachableAreaHeartBeat(BaseApiRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// Apart from the path, handler and cast, this is identical to initAttachableArea.
		return (AttachableAreaHeartBeatResponse) super.getResponse("/member/attachableareaheartbeat/", params, new AttachableAreaHeartBeat());
	}

	public ListAttachableAreaResponse listAttachableArea(BaseApiRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// The ListAttachableArea handler builds the response, so its parsing rules determine what
		// the returned ListAttachableAreaResponse contains.
		return (ListAttachableAreaResponse) super.getResponse("/member/listattachablearea/", params, new ListAttachableArea());
	}

	public AuthorizeAttachableAreaUserResponse authorizeAttachableAreaUser(BaseApiRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// Like the other attachable-area calls, this one depends entirely on the XML that the
		// given request produces.
		return (AuthorizeAttachableAreaUserResponse) super.getResponse("/member/authorizeattachableareauser/", params, new AuthorizeAttachableAreaUser());
	}

	public InviteToAttachableAreaResponse inviteToAttachableArea(BaseApiRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// A new InviteToAttachableArea handler is created on every call, so no handler object is
		// reused between requests.
		return (InviteToAttachableAreaResponse) super.getResponse("/member/invitetoattachablearea/", params, new InviteToAttachableArea());
	}

	public RejectAttachableAreaInvitationResponse rejectAttachableAreaInvitation(BaseApiRequest Request) throws IOException, SAXException {
		String params = Request.toXml();
		// This mirrors inviteToAttachableArea with its own path and handler, and the result is
		// cast to RejectAttachableAreaInvitationResponse.
		return (RejectAttachableAreaInvitationResponse) super.getResponse("/member/rejectattachableareainvitation/", params, new RejectAttachableAreaInvitation());
	}

}
