package ru.torletor.lentochka.api.body;

/**
 * Категория продукта
 */
public interface CategoryInterface {

    /**
     * Идентификатор категории без родительского id
     */
    int getId();

    /**
     * Setter paired with getId, taking the same int id form described there.
     */
    void setId(int parent);

    /**
     * Наименование категории
     */
    String getName();

    /**
     * Url картинки. Может быть null в некоторых случаях
     */
    String getImageUrl();
}
