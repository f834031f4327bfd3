/*
 * Defines a connector to a message hub. It connects with an executor that receives incoming
 * messages, sends text to a target, and shuts down. Sends can also be batched between
 * startAggregatingMessageSends and deliverAggregatedMessages. On the wire, messages are separated
 * by CRLF. The nested Message pairs a target id with text and provides a Gson adapter that maps it
 * to and from a JSON object with targetId and msg fields.
 */
package com.drarara.messaging;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.drarara.messaging.model.MessageServersMsg;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public interface IMessageHubConnector {

	String MSG_SERVER_KEEPALIVE_STRING = "K";
	String MESSAGE_SEPARATOR = "\r\n";

	void connect(IMessageExecutor message);

	Future<?> sendMessage(String target, String msg);

	/**
	 * shutdown the connector and release resources
	 */
	void shutdown();

	void setMessageServers(MessageServersMsg mms, boolean forNextTry);

	/**
	 * starts the aggregation of messages to send.
	 */
	void startAggregatingMessageSends();

	List<Future<?>> deliverAggregatedMessages();

	/**
	 * helper class
	 *
	 */
	static class Message //maybe use GsonBuilder().setExclusionStrategies(strategy) to exclude fields dynamically
	{
		static final Logger logger = Logger.getLogger(Message.class.getName());

		private static final String TARGET_ID = "targetId";
		private static final String MSG = "msg";

		@Expose
		public String targetId;
		@Expose
		public String msg;

		public Message(String msg, String targetId) {
			this.msg = msg;
			this.targetId = targetId;
		}

		public MessageJsonAdapter messageJsonAdapter() {
			return new MessageJsonAdapter();
		}

		/**
		 * Also acts as Gson's InstanceCreator, which yields a Message with both fields null.
		 */
		public static final class MessageJsonAdapter implements JsonSerializer<Message>, JsonDeserializer<Message>, InstanceCreator<Message>
		{
			// create an empty Message
			@Override
			public Message createInstance(Type type) {
				return new Message(null, null);
			}

			// deserialize Message
			@Override
			public Message deserialize(JsonElement jsonElement, Type type , JsonDeserializationContext context) {
				Message msg = new Message(null, null);
				// This call sits outside the try blocks, so input that is not a JSON object throws
				// instead of giving an empty Message.
				JsonObject jsonObject = jsonElement.getAsJsonObject();

				// Each field is read in its own try, so a value that cannot be read as a string is
				// logged and leaves only that field null; for example, {"targetId":"a"} yields
				// targetId "a" and msg null.
				try {
					if (jsonObject.get(TARGET_ID) != null) msg.targetId = jsonObject.get(TARGET_ID).getAsString();
				} catch (Exception e) {
					logger.severe("error deserializing part of message! (targetId = " + jsonObject.get(TARGET_ID) + ")");
				}
				try {
					if (jsonObject.get(MSG) != null) msg.msg = jsonObject.get(MSG).getAsString();
				} catch (Exception e) {
					logger.severe("error deserializing part of message! (targetId = " + jsonObject.get(TARGET_ID) + ")");
				}

				return msg;
			}

			// serialize Message
			@Override
			public JsonElement serialize(Message msg, Type type, JsonSerializationContext context) {
				JsonObject jsonObject = new JsonObject();

				// Both properties are always added, even when a field is null.
				jsonObject.addProperty(TARGET_ID, msg.targetId);
				jsonObject.addProperty(MSG, msg.msg);

				return jsonObject;
			}
		}

	}
}
