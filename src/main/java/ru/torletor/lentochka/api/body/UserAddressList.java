/*
 * Wraps a list of UserAddress objects, which starts empty.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.torletor.tools.backend.pojo.UserAddress;

public class UserAddressList implements Serializable {
    public List<UserAddress> UserAddressList = new ArrayList<>();

}
