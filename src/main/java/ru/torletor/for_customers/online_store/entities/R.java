package ru.torletor.for_customers.online_store.entities;

public final class R {
    private R() {}
}
