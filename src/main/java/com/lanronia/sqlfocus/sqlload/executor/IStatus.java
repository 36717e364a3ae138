package com.lanronia.sqlfocus.sqlload.executor;

/**
 * A notice of an executor, such as an error of a statement or a connection.
 */
public interface IStatus {

	/**
	 * Kinds of notice
	 */
	enum Type {
		ERROR
	}

	Type getType();

	String getMessage();
}
