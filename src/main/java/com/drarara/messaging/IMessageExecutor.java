/*
 * Contract for handing each received message, with an optional logon id, to a processor.
 */
package com.drarara.messaging;

public interface IMessageExecutor {
	void executeMessage(String msg, Long logonId);
	void releaseReferences();
}
