/*
 * Serializable value object for one coupon, with string identifiers, dates and limits plus two int
 * fields, UseType and Money; its getters and setters only copy values.
 */
package cn.raldetra.ebp.entity;

import java.io.Serializable;

public class Coupon implements Serializable{

	private static final long serialVersionUID = 1L;
	private String Id;
	private String ClaimCode;
	private String CardType;
	private String EndTime;
	private String CardName;
	/**
	 * UseType and Money are ints, but lowMoney stays a String, so comparing the two amounts needs
	 * a parse first.
	 */
	private int UseType;
	private String UseWhere;
	private String lowMoney;
	private int Money;
	public Coupon() {
		
	}
	public Coupon(String id, String claimCode, String cardType, String endTime,
			String cardName, int useType, String useWhere, String lowMoney,
			int money) {
		super();
		// Fields are capitalized and parameters are not, so these assignments bind to the fields
		// without this.
		Id = id;
		ClaimCode = claimCode;
		CardType = cardType;
		EndTime = endTime;
		CardName = cardName;
		UseType = useType;
		UseWhere = useWhere;
		// lowMoney is the one field whose name matches its parameter, so this. is needed here;
		// without it the parameter would be assigned to itself.
		this.lowMoney = lowMoney;
		Money = money;
	}
	public String getCardType() {
		return CardType;
	}
	public void setCardType(String cardType) {
		CardType = cardType;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getClaimCode() {
		return ClaimCode;
	}
	public void setClaimCode(String claimCode) {
		ClaimCode = claimCode;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public int getUseType() {
		return UseType;
	}
	public void setUseType(int useType) {
		UseType = useType;
	}
	public String getUseWhere() {
		return UseWhere;
	}
	public void setUseWhere(String useWhere) {
		UseWhere = useWhere;
	}
	public String getLowMoney() {
		return lowMoney;
	}
	public void setLowMoney(String lowMoney) {
		this.lowMoney = lowMoney;
	}
	public int getMoney() {
		return Money;
	}
	public void setMoney(int money) {
		Money = money;
	}
}
