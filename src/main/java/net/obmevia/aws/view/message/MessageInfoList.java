package net.obmevia.aws.view.message;

import java.util.ArrayList;
import java.util.List;

/**
 * The message threads of the current user, as the message list request returns them.
 */
public class MessageInfoList {
	public List<MessageInfoModel> models = new ArrayList<MessageInfoModel>();
}
