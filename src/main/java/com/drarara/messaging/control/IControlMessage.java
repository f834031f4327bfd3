/*
 * Empty marker interface that gives the control message types one shared parameter type.
 */
package com.drarara.messaging.control;

public interface IControlMessage {

}
