/*
 * Holds a log-message verifier's settings as TaskReader reads them: the log source, a file path,
 * and the success and failure expressions. The constructor fixes the verifier type to
 * LOG_MESSAGE_VERIFIER.
 */
package com.fenvetra.ee.task;

public class LogMessageVerifierData extends VerifierData {

	/**
	 * TaskReader fills this by upper-casing the source tag text and resolving it as an enum
	 * constant name, and it rejects unknown names.
	 */
	private LogMessageVerifierSource source;
	private String filePath;
	private String successExpression;
	private String failureExpression;

	public LogMessageVerifierData() {
		this.verifierType = VerifierType.LOG_MESSAGE_VERIFIER;
	}

	public LogMessageVerifierSource getSource() {
		return source;
	}

	public void setSource(LogMessageVerifierSource source) {
		this.source = source;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSuccessExpression() {
		return successExpression;
	}

	public void setSuccessExpression(String successExpression) {
		this.successExpression = successExpression;
	}

	public String getFailureExpression() {
		return failureExpression;
	}

	public void setFailureExpression(String failureExpression) {
		this.failureExpression = failureExpression;
	}

	/**
	 * The source field is not included in this text.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("|nLog Message Verifier Data -");
		sb.append("\nSuccess Expression ").append(this.successExpression);
		sb.append("\nFailure Expression ").append(this.failureExpression);
		sb.append("\nFilePath ").append(this.filePath);

		return sb.toString();
	}

}
