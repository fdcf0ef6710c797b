/*
 * Russian text constants for commands, settings labels and messages, plus two mutable arrays for
 * the channel list that other classes read through static fields.
 */
package com.melterix;

public class UiStrings {
    /**
     * Constants initialised with literals are copied into the classes that use them at compile
     * time, so those classes must be rebuilt after an edit here.
     */
    public static final String EXIT = "Выход";
    public static final String BACK = "Назад";
    public static final String ABOUT = "О программе";
    public static final String SAVE = "Сохранить";
    public static final String CANCEL = "Отмена";
    public static final String LOAD = "Загрузить";
    public static final String SETTINGS = "Настройки";
    public static final String CHANNEL = "Канал";
    public static final String DELETE = "Удалить";
    public static final String ADD = "Добавить";
    public static final String SEARCH = "Поиск";
    public static final String NOW_ON_TV = "Сейчас на TV";
    public static final String CITY_INVALID = "Город введён неверно или его нет в базе данных";
    public static final String FOR_THIS_CITY = "На данный город";
    public static final String FORECAST = "прогноз";
    public static final String NOT_LOADED = "не загружен";
    public static final String DAY_COUNT = "Количество дней";
    public static final String DATE_FORMAT = "Формат даты";
    public static final String LOADING = "Загрузка";
    public static final String SOUND_AFTER_LOADING = "Звук в конце загрузки";
    public static final String DISPLAY = "Дисплей";
    public static final String LOADING_CANCELLED = "Загрузка отменена";
    public static final String CONNECTION_FAILURE = "Сбой связи";
    public static final String ERROR = "Ошибка";
    public static final String CANNOT_SAVE_RECORD = "Не могу сохраненить запись";
    public static final String STORAGE_FULL = "хранилище заполнено";
    public static final String NOT_GMT = "Не GMT";
    public static final String TIME = "Время";
    /**
     * One-element placeholders until LoaderCanvas.loadChannelData replaces both arrays with the
     * split resource contents; from then on their lengths follow those resources.
     */
    public static String[] channelNames = new String[1];
    public static String[] channelIds = new String[1];
}
