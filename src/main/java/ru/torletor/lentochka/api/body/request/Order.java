/*
 * Holds an order's values as strings and maps a fixed set of flag values to a sort rank.
 */
package ru.torletor.lentochka.api.body.request;

public class Order{

    public String Best;
    public String Date;
    public String Name;
    public String Price;
    public String Stock;
    public String Number;

    public Order(String best, String date, String name, String price, String stock, String number)
    {
        this.Best = best;
        this.Date = date;
        this.Name = name;
        this.Price = price;
        this.Stock = stock;
        this.Number = number;
    }

    /**
     * Checks run in order and the first match wins: Best "1" gives 1, Name "1" gives 2, Price "0"
     * gives 3, Price "1" gives 4, and anything else gives 0. For example, Best "0", Name "x",
     * Price "1" yields 4.
     */
    public int getOrderSorting() {
        if ("1".equals(this.Best)) {
            return 1;
        } else if (this.Name.equals("1")) {
            return 2;
        }else if ("0".equals(this.Price)) {
            return 3;
        } else if ("1".equals(this.Price)) {
            return 4;
        }

        return 0;
    }

    /**
     * Sets only Name and Number; Best, Date, Price and Stock stay null.
     */
    public Order(String name, String number)
    {
        this.Number = number;
        this.Name = name;
    }
}
