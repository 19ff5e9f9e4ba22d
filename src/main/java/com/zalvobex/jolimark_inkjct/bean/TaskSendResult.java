/*
 * Bean for a task-send response: an int return code, a string payload and message, and a list of
 * printer states, each giving a printer code with an int status code and a message.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.List;

public class TaskSendResult {

	private int return_code;
	/**
	 * return_data is a plain String here, unlike the list in TaskPrintResult.
	 */
	private String return_data;
	private String return_msg;
	/**
	 * Null until set; a fresh instance holds no list.
	 */
	private List<PrinterStateBean> printer_state;

	public List<PrinterStateBean> getPrinter_state() {
		return printer_state;
	}

	public void setPrinter_state(List<PrinterStateBean> printer_state) {
		this.printer_state = printer_state;
	}

	public int getReturn_code() {
		return return_code;
	}

	public void setReturn_code(int return_code) {
		this.return_code = return_code;
	}

	public String getReturn_data() {
		return return_data;
	}

	public void setReturn_data(String return_data) {
		this.return_data = return_data;
	}

	public String getReturn_msg() {
		return return_msg;
	}

	public void setReturn_msg(String return_msg) {
		this.return_msg = return_msg;
	}

	public static class PrinterStateBean {

		private String printer_code;
		/**
		 * The status is an int code, with status_msg as its text.
		 */
		private int status_code;
		private String status_msg;

		public String getPrinter_code() {
			return printer_code;
		}

		public void setPrinter_code(String printer_code) {
			this.printer_code = printer_code;
		}

		public int getStatus_code() {
			return status_code;
		}

		public void setStatus_code(int status_code) {
			this.status_code = status_code;
		}

		public String getStatus_msg() {
			return status_msg;
		}

		public void setStatus_msg(String status_msg) {
			this.status_msg = status_msg;
		}
	}
}
