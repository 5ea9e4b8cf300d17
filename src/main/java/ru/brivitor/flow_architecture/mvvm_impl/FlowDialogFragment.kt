package ru.brivitor.flow_architecture.mvvm_impl

/**
 * The same key must be used when storing and reading the group UUID.
 */
private const val KEY_GROUP_UUID = "GROUP_UUID"
