/*
 * Serializable holder for a single social network status string.
 */
package ru.torletor.lentochka.api.body.request;

import java.io.Serializable;

public class SocialNetworkStatus implements Serializable {
    public String Status;
}
