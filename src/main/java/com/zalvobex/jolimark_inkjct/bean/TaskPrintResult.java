/*
 * Bean for a print-task response: an int return code and message, plus a list of per-order
 * entries. Each ReturnDataBean pairs a customer order id and device id with the order id, an int
 * order status, and a string result code and message.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.List;

public class TaskPrintResult {

	private int return_code;
	private String return_msg;
	/**
	 * Null until set; a fresh instance holds no list.
	 */
	private List<ReturnDataBean> return_data;

	public int getReturn_code() {
		return return_code;
	}

	public void setReturn_code(int return_code) {
		this.return_code = return_code;
	}

	public String getReturn_msg() {
		return return_msg;
	}

	public void setReturn_msg(String return_msg) {
		this.return_msg = return_msg;
	}

	public List<ReturnDataBean> getReturn_data() {
		return return_data;
	}

	public void setReturn_data(List<ReturnDataBean> return_data) {
		this.return_data = return_data;
	}

	public static class ReturnDataBean {

		/**
		 * All ids are kept as strings.
		 */
		private String cus_orderid;
		private String device_id;
		private String order_id;
		private int order_status;
		/**
		 * result_code is a String here, while order_status and the outer return_code are ints.
		 */
		private String result_code;
		private String result_msg;

		public String getCus_orderid() {
			return cus_orderid;
		}

		public void setCus_orderid(String cus_orderid) {
			this.cus_orderid = cus_orderid;
		}

		public String getDevice_id() {
			return device_id;
		}

		public void setDevice_id(String device_id) {
			this.device_id = device_id;
		}

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public int getOrder_status() {
			return order_status;
		}

		public void setOrder_status(int order_status) {
			this.order_status = order_status;
		}

		public String getResult_code() {
			return result_code;
		}

		public void setResult_code(String result_code) {
			this.result_code = result_code;
		}

		public String getResult_msg() {
			return result_msg;
		}

		public void setResult_msg(String result_msg) {
			this.result_msg = result_msg;
		}
	}
}
